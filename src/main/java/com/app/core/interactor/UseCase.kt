package com.app.core.interactor

import com.app.core.exception.Failure
import com.app.core.functional.Either

abstract class UseCase<out Type, in Params> where Type : Any {
    abstract suspend fun run(params: Params): Either<Failure, Type>
}
