package com.pelmezo.ktvdarenlib.model.message;

// SKELETON
public interface MediaMessage {
}
