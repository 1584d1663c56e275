package com.pelmezo.ktvdarenlib.model;

// SKELETON
public class ChannelInfo2 {
}
