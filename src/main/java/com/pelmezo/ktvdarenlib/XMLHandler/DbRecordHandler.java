package com.pelmezo.ktvdarenlib.XMLHandler;

// SKELETON
public class DbRecordHandler {
}
