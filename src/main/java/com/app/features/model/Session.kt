package com.app.features.model

/**
 * A relaxation session; audio names its file in res/raw.
 */
class Session(val id: Int, val title: String, val audio: String)
