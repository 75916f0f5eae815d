package store.dpos.com.v2.model

/** The registration screens in order; SAVE, the last, saves the customer. */
enum class RegistrationStep {
    FB_INTRO, UPDATE_DETAILS, UPDATE_ADDRESS, SELECT_STORE, SAVE;

    fun nextStep(): RegistrationStep = values()[minOf(ordinal + 1, SAVE.ordinal)]
}
