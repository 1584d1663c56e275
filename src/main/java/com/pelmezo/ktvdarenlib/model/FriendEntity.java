package com.pelmezo.ktvdarenlib.model;

// SKELETON
public class FriendEntity {
}
