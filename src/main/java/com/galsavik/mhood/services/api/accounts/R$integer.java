/*
 * Resource holder for integer values in the accounts package; it declares no members.
 */
package com.galsavik.mhood.services.api.accounts;

public final class R$integer {
}
