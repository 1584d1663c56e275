package com.pelmezo.ktvdarenlib.model;

// SKELETON
public class Filter2 {
}
