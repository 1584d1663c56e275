package com.pelmezo.ktvdarenlib.model.live;

// SKELETON
public class RoomSession {
}
