/*
 * Resource holder for string values in the accounts package; it declares no members.
 */
package com.galsavik.mhood.services.api.accounts;

public final class R$string {
}
