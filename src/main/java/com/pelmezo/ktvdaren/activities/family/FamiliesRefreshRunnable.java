package com.pelmezo.ktvdaren.activities.family;

class FamiliesRefreshRunnable implements Runnable {
    final FamiliesAty families;

    FamiliesRefreshRunnable(FamiliesAty f) {
        families = f;
    }

    /**
     * Page type 3 loads through the secondary loader and every other type through the primary;
     * both start at offset 0.
     */
    @Override
    public void run() {
        FamilyRefreshRunnable runnable = new FamilyRefreshRunnable(this);
        if (families.searchMode == 3) {
            families.historyAdapter.loadPage(runnable, 0);
        } else {
            families.familyAdapter.loadPage(runnable, 0);
        }
    }
}
