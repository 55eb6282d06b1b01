/*
 * Declares an empty class in the assets package with no members.
 */
package com.sh.assets;

public class AssetRegistry {
}
