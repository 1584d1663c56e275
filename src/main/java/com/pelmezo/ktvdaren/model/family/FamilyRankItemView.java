/*
 * Shows one family ranking row. After inflation, the avatar, three text views and an admin badge
 * are looked up by fixed ids. setItem fills them from a Notice: the title as the name, the
 * subtitle as the song, the status as the flower count, and the remark as the row's tag.
 */
package com.pelmezo.ktvdaren.model.family;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.RoundCornerImageView;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.Notice;

public class FamilyRankItemView extends LinearLayout
{
    
    public FamilyRankItemView(Context context)
    {
        super(context);
    }
    
    public FamilyRankItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    private String logTag = "FamilyRankItemViewViewLOG";
    
    public RoundCornerImageView userImage;
    
    /**
     * Returns the user avatar view.
     */
    public ImageView getUserImage()
    {
        return userImage;
    }
    
    private TextView nameView;
    
    private TextView musicView;
    
    private TextView flowerView;
    
    private String rankKey;
    
    private Notice rankEntity;
    
    private ImageView adminImage;
    
    public Notice getFamilyRankEntity()
    {
        return rankEntity;
    }
    
    /**
     * Only stores the entity; the child views are not refreshed.
     */
    public void setFamilyRankEntity(Notice familyRankEntity)
    {
        this.rankEntity = familyRankEntity;
    }
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        
        // These lookups are not checked, so the layout must contain each id before setItem or
        // loadUserImage runs.
        userImage = (RoundCornerImageView) findViewById(R.id.family_rank_item_user_image);
        nameView = (TextView) findViewById(R.id.family_rank_item_user_name);
        musicView = (TextView) findViewById(R.id.family_rank_item_user_music);
        flowerView = (TextView) findViewById(R.id.family_rank_list_item_flower);
        adminImage = (ImageView)findViewById(R.id.family_rank_item_user_admin_image);
        
    }
    
    public void setItem(Notice newEntity)
    {
        // A null entity is ignored and the row keeps its previous contents.
        if (newEntity != null)
        {
            rankEntity = newEntity;
            rankKey = rankEntity.getRemark();
            // The remark becomes the tag, so the row can be matched by its key through getTag.
            setTag(rankKey);
            
            // set userImage
            loadUserImage();
            nameView.setText(rankEntity.getTitle());
            musicView.setText(rankEntity.getSubtitle());
            // Concatenating with an empty string turns the status into text before it is set.
            flowerView.setText("" + rankEntity.getStatus());
        }
    }
    
    public void loadUserImage()
    {
        ImageSource imgSource = rankEntity.getIcon();
        userImage.loadImage(imgSource);
    }
}
