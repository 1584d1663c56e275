/*
 * Answers family role questions: whether a role is the creator, whether two roles match or one
 * ranks lower, and which album actions each role may perform. A single lazily created instance is
 * shared.
 */
package com.pelmezo.ktvdaren.activities.family;

public final class FamilyPermissionChecker {
    private static FamilyPermissionChecker instance;

    private FamilyPermissionChecker() {
    }

    public static synchronized FamilyPermissionChecker getInstance() {
        FamilyPermissionChecker checker;
        synchronized (FamilyPermissionChecker.class) {
            if (instance == null) {
                instance = new FamilyPermissionChecker();
            }
            checker = instance;
        }
        return checker;
    }

    public boolean isCreator(FamilyRole familyRole) {
        return familyRole == FamilyRole.CREATOR;
    }

    public boolean isSameRole(FamilyRole familyRole, FamilyRole otherRole) {
        return familyRole == otherRole;
    }

    /**
     * Enum compareTo follows declaration order, so this is true only when both roles are non-null
     * and familyRole is declared before otherRole. Equal roles give false.
     */
    public boolean isLowerRole(FamilyRole familyRole, FamilyRole otherRole) {
        return (familyRole == null || otherRole == null || familyRole.compareTo(otherRole) >= 0) ? false : true;
    }

    public boolean canPerform(FamilyRole familyRole, AlbumAction albumAction) {
        // The creator may do everything. ADMINISRATOR may do everything except SET_HEAD and
        // SET_THEME, COMM_MEMBER only ADD_PHOTO, and any other role, null included, nothing.
        if (familyRole == FamilyRole.CREATOR) {
            return true;
        }
        if (familyRole == FamilyRole.ADMINISRATOR) {
            return (albumAction == AlbumAction.SET_HEAD || albumAction == AlbumAction.SET_THEME) ? false : true;
        }
        return familyRole == FamilyRole.COMM_MEMBER && albumAction == AlbumAction.ADD_PHOTO;
    }
}
