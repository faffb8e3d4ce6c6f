package com.app.core.exception

sealed class Failure
