package com.pelmezo.ktvdarenlib.model;

// SKELETON
public interface Choice {
}
