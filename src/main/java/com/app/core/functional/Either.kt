package com.app.core.functional

sealed class Either<out L, out R>
