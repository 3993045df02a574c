package keystore

/** Codes the module rejects its promises with; each code is the constant's name. */
enum class ErrorCode {
    PUBLIC_KEY_ERROR,
    DECODING_ERROR,
    DECRYPTION_ERROR,
    DELETE_KEYS_ERROR,
    GENERATE_SECRET_ERROR;

    val code: String get() = name
}
