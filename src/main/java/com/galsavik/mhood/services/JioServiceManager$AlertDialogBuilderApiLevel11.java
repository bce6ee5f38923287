/*
 * Empty class with no members or behavior.
 */
package com.galsavik.mhood.services;

public class JioServiceManager$AlertDialogBuilderApiLevel11 {
}
