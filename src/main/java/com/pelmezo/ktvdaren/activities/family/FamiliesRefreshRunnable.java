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
        if (families.pageType == 3) {
            families.secondaryLoader.load(runnable, 0);
        } else {
            families.primaryLoader.load(runnable, 0);
        }
    }
}
