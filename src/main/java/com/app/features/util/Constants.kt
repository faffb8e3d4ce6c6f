package com.app.features.util

object Constants {
    // Set when the user closes the reminder popup; it stays away for the rest of the process.
    var reminderDismissed = false
}
