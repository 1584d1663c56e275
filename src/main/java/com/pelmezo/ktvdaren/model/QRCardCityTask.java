/*
 * Runs the view's queryCity in doInBackground. In onPostExecute it hides the city label when the
 * result is null or empty, and otherwise shows the text with every 市 removed.
 */
package com.pelmezo.ktvdaren.model;

import android.view.View;

import com.pelmezo.ktvdaren.util.CompatAsyncTask;

class QRCardCityTask extends CompatAsyncTask {

    final QRCardItemView view;

    QRCardCityTask(QRCardItemView view) {
        this.view = view;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return view.queryCity();
    }

    @Override
    protected void onPostExecute(Object result) {
        // Assumes queryCity returns a String or null; any other type throws ClassCastException.
        String city = (String) result;
        if (city == null || city.equals("")) {
            view.cityView.setVisibility(View.INVISIBLE);
        } else {
            city = city.replace("市", "");
            view.cityView.setText(city);
        }
    }
}
