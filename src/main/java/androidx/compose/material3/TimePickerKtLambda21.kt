/*
 * Zero-argument action that moves the state's hour between the AM and PM halves of the day, chosen
 * by id. Id 0 subtracts 12 from a PM hour, and any other id adds 12 to an AM hour.
 */
package androidx.compose.material3

class TimePickerKtLambda21(
    val state: TimePickerState,
    val id: Int,
) : Function0<Any?> {
    override fun invoke(): Any? {
        when (id) {
            // Switches the selected hour from PM to AM.
            0 -> {
                if (TimePickerKt.isPm(state)) {
                    val hourInput = state.getHourInput()
                    // Nothing changes unless the hour input lies in 0 to 23; under that condition
                    // a PM hour of 15 becomes 3.
                    if (hourInput >= 0 && hourInput < 24) {
                        state.setHour(state.getHour() - 12)
                    }
                }
            }

            // Switches the selected hour from AM to PM.
            else -> {
                if (!TimePickerKt.isPm(state)) {
                    val hourInput = state.getHourInput()
                    if (hourInput >= 0 && hourInput < 24) {
                        state.setHour(state.getHour() + 12)
                    }
                }
            }
        }
        return Unit
    }
}
