/*
 * Checked IOException subtype with no message and no members of its own.
 */
package com.solnevio.encoder;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
}
