package com.pelmezo.ktvdarenlib.database;

// SKELETON
public interface ChatMessageLoader {
}
