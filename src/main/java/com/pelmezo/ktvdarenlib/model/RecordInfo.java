package com.pelmezo.ktvdarenlib.model;

// SKELETON
public class RecordInfo {
}
