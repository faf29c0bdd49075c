package unnamed

// A self-update step failed; code is the ERR_UPDATE_* code the promise rejects with.
class InstallException(@JvmField val code: String, message: String) : Exception(message)
