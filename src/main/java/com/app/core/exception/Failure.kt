package com.app.core.exception

/**
 * Why a use case failed.
 */
sealed class Failure
