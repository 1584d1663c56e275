/*
 * Signed POST that sends a family id and sort type to the v2 FamilyService with
 * op=updatefamilysort. execute gets the server time in seconds and picks a server node, then signs
 * the form values with both. It builds the URL with the node type, signature and time as query
 * fields, posts famId and tp, and reads an integer from the first tagResult element of the reply.
 * It returns 2 on success and -3, -5 or -2 on the failure paths below.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.util.Log;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.model.OptionItem;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.RequestSigner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicNameValuePair;

final class UpdateFamilySortRequest extends ApiTask {
  /**
   * Both values go into the signed string and the famId and tp form fields, in that order.
   */
  final int famId, sortType;

  UpdateFamilySortRequest(int priority, int nextArg, int famId, int sortType) {
    super(priority, nextArg);
    this.famId = famId;
    this.sortType = sortType;
  }

  @Override
  public int execute(HttpClient client, HashMap<String, Object> extraInfo,
      Object... params) throws Exception {
    // A single curTime value feeds both the signature and the tcode query field, so the two always
    // agree.
    long curTime = RequestSigner
        .getServerTimeSeconds(KtvDarenApplication.application);
    SimpleDateFormat sdf = null;
    // The formatter serves only the debug log. curTime is in seconds, so it is multiplied by 1000
    // for Date's milliseconds.
    sdf = new SimpleDateFormat("yyyyMMdd:HHmmss");
    Log.d("SingleNetworkRequestLOG", "curTime = " + curTime + "  date = "
        + sdf.format(new Date(curTime * 1000)));
    OptionItem opt = RequestSigner.pickServerNode(KtvDarenApplication.application);
    // Without a server node there is no title to sign with, so the method returns -3 before any
    // network call.
    if(opt == null) {
      return -3;
    }
    Log.d("SingleNetworkRequestLOG", "type = " + opt.getType());
    // The signed string is "famId=<id>&tp=<sort>"; for famId 12 and sortType 2 it is
    // "famId=12&tp=2". It is signed with curTime and the node's title, and the node's type is sent
    // separately as ki.
    String sign = RequestSigner.computeSignature("famId=" + famId + "&tp="
        + sortType, curTime, opt.getTitle());
    // 准备请求信息
    String requestUrl = new StringBuilder().append(ServerUrls.serviceV2Url)
        .append("FamilyService.aspx?op=").append("updatefamilysort")
        .append("&ki=").append(opt.getType()).append("&mcode=").append(sign)
        .append("&tcode=").append(curTime).toString();
    Log.d("SingleNetworkRequestLOG", "requestUrl = " + requestUrl);
    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    nameValuePairs.add(new BasicNameValuePair("famId", "" + famId));
    nameValuePairs.add(new BasicNameValuePair("tp", "" + sortType));
    // post is inherited from ApiTask. A null reply returns -5.
    byte[] result = post(requestUrl, nameValuePairs);
    if(result == null) {
      // network issue
      return -5;
    } else {
      try {
        String xml = new String(result, "utf-8");

        String retcode_pat = "<tagResult>";
        String retcodeClose_pat = "</tagResult>";
        // Extraction is a plain indexOf search. For "<r><tagResult>1</tagResult></r>", openIndex
        // is 3, the value starts at 3 + 11 = 14 and closeIndex is 15, so the substring is "1" and
        // the method returns 2.
        int openIndex = xml.indexOf(retcode_pat);
        int closeIndex = xml.indexOf(retcodeClose_pat);
        xml = xml.substring(openIndex + retcode_pat.length(), closeIndex);
        int retcode = Integer.valueOf(xml).intValue();
        // Any other number returns -2. So does any exception from the extraction or parsing, such
        // as a missing tag or a non-numeric value, because the catch swallows it.
        if(retcode == 1) {
          Log.d(FamilyHelper.TAG, "increment Family points OK");
          return 2;
        }
      } catch (Exception e) {
      }
      return -2;
    }
  }
}
