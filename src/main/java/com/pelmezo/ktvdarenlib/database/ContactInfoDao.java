package com.pelmezo.ktvdarenlib.database;

// SKELETON
public class ContactInfoDao {
}
