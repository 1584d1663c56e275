package com.pelmezo.ktvdarenlib.model.family;

// SKELETON
public class FamilyRecommendUserEntity {
}
