/*
 * A product row that shows a pay product's description and a charge button labelled with its
 * price. The two children are looked up by id in onFinishInflate, so setItem works only after
 * inflation.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.PayProductEntity;

public class PayProductItem extends LinearLayout
{
	private TextView descriptionView;
	private Button chargeButton;

	public PayProductItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PayProductItem(Context context)
	{	
		super(context);
	}
	@Override
	protected void onFinishInflate()
	{	
		super.onFinishInflate();
		descriptionView=(TextView) findViewById(R.id.txt_pay_product_description);
		chargeButton=(Button) findViewById(R.id.bttn_charge);
	}
	public void setItem(PayProductEntity product)
	{
		// A null product leaves both views unchanged.
		if (product!=null){
			descriptionView.setText(""+product.getKdont());
			float price=product.getCny();
			if ((int)price==price){
				chargeButton.setText("\uffe5"+(int)price);
			}else{
				chargeButton.setText("\uffe5"+price);
			}
			
		}
		
	}
	/**
	 * Returns the button found in onFinishInflate; it is null before inflation.
	 */
	public Button getButton(){
		return chargeButton;
	}
}
