package com.pelmezo.ktvdarenlib.model.message;

// SKELETON
public class ChatEntity {
}
