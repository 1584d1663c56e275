/*
 * Four family roles as enum constants, listed from CREATOR to VISITOR.
 */
package com.pelmezo.ktvdaren.activities.family;

public enum FamilyRole {
  CREATOR, ADMINISRATOR, COMM_MEMBER, VISITOR
}
