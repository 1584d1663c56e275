/*
 * Family lookups and sort updates keyed by a user id. checkMembership and getFamilyId make the
 * same synchronous HTTP GET for the first page of ten entries and read a FamilyListResponse from
 * the JSON body. FamilySortTask runs getFamilyId on a background thread and then hands a positive
 * id to updateFamilySort, which queues an UpdateFamilySortRequest on an EmptyNetworkTask worker.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.model.family.FamilyStatistics;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.network.NetworkTask;
import com.pelmezo.ktvdarenlib.response.FamilyListResponse;
import com.pelmezo.ktvdarenlib.util.JsonMapper;

import java.util.List;

public class FamilyHelper {
  public static final String TAG = FamilyHelper.class.getSimpleName();

  /**
   * @return -1 on error,
   *         0 when one of the user's families matches the decrypted value,
   *         1 when the user has no family,
   *         2 when none of the user's families matches.
   */
  public static int checkMembership(int uid, String encryptedUid) {
    // A null reply skips every check below and ends in -1.
    byte[] result = HttpHelper.get("http://s.service.example/familyuser", new String[][] {
        new String[] { "uid", Integer.toString(uid) },
        new String[] { "type", "2" },
        new String[] { "p", "1" }, new String[] { "size", "10" } });

    if(result != null) {
      JsonMapper<FamilyListResponse> jm = new JsonMapper<FamilyListResponse>();
      FamilyListResponse response = new FamilyListResponse();
      jm.parse(response, new String(result));
      int total = response.getTotal();
      // Worked cases: a total of -1 gives -1 and a total of 0 gives 1. A positive total goes on to
      // compare the decrypted value with each family's getActiveCount.
      if(total < 0) {
        return -1;
      } else if(total == 0) {
        return 1;
      } else if(total > 0) {
        int decryptedUid = UserService.decryptValue(encryptedUid);
        // A decrypted value of 0 skips the loop and falls through to -1, the same code a failed
        // request returns.
        if(decryptedUid != 0) {
          List<FamilyStatistics> families = response.getFamilies();
          boolean b = false;
          for (FamilyStatistics fs : families) {
            if(decryptedUid == fs.getActiveCount()) {
              b = true;
              break;
            }
          }
          // The loop stops at the first match; finding no match in the returned list gives 2.
          return b ? 0 : 2;
        }
      }
    }
    return -1;
  }

  /**
   * Returns the getActiveCount value of the first listed family when that value is positive. It
   * returns 0 when the request fails, the total is not positive, the list is null or empty, or
   * that value is 0 or less.
   */
  public static int getFamilyId(int uid) {
    byte[] result = HttpHelper.get("http://s.service.example/familyuser", new String[][] {
        new String[] { "uid", Integer.toString(uid) },
        new String[] { "type", "2" },
        new String[] { "p", "1" }, new String[] { "size", "10" } });
    if(result != null) {
      JsonMapper<FamilyListResponse> jm = new JsonMapper<FamilyListResponse>();
      FamilyListResponse response = new FamilyListResponse();
      jm.parse(response, new String(result));
      int total = response.getTotal();
      if(total > 0) {
        List<FamilyStatistics> families = response.getFamilies();
        if(families != null && families.size() > 0) {
          int familyId = families.get(0).getActiveCount();
          if(familyId > 0) {
            return familyId;
          }
        }
      }
    }
    return 0;
  }

  /**
   * A sortType outside 1 to 3 or a non-positive famId returns without any request. Otherwise the
   * request runs on the worker that createWorker starts. Nothing observes its result, because
   * EmptyNetworkTask.onTaskResult is empty.
   */
  public static void updateFamilySort(int famId, int sortType) {
    if(sortType >= 1
        && sortType <= 3 && famId > 0) {
      NetworkTask<ApiTask> task = new EmptyNetworkTask();
      // Priority 0 and nextArg 1 go to the ApiTask constructor. famId and sortType become the
      // signed values and the POST form fields.
      task.addItem(new UpdateFamilySortRequest(0,
          1, famId, sortType));
      task.createWorker();
    }
  }

  /**
   * A two-step job. doInBackground fetches the id with getFamilyId off the UI thread, and
   * onPostExecute then passes a positive id to updateFamilySort on the UI thread.
   */
  public static class FamilySortTask extends AsyncTask<Void, Integer, Integer> {
    private int uid;
    private int sortType;

    public FamilySortTask(int uid, int sortType) {
      this.uid = uid;
      this.sortType = sortType;
    }

    protected Integer loadFamilyId(Void... params) {
      return getFamilyId(uid);
    }

    protected void handleFamilyId(Integer familyId) {
      // A null result or 0 (getFamilyId's failure value) ends the job without sending a request.
      if(familyId != null) {
        if(familyId > 0) {
          updateFamilySort(familyId, sortType);
        }
      }
    }

    @SuppressLint("NewApi")
    public void start() {
      try {
        // From API 11 on, the task runs on AsyncTask's shared thread pool; older versions fall
        // back to execute(). Exceptions, such as the one AsyncTask throws when the same instance
        // is started twice, are printed rather than thrown.
        if(Build.VERSION.SDK_INT >= 11) {
          executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
          execute();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    protected Integer doInBackground(Void... params) {
      return loadFamilyId(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
      handleFamilyId(result);
    }
  }
}
