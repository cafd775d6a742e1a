/*
 * Gson type token carrying the generic type HashSet<String> for deserialization.
 */
package com.gallevio.imagelib.resources.filter;

import com.google.gson.reflect.TypeToken;

import java.util.HashSet;

final class StringSetTypeToken extends TypeToken<HashSet<String>> {}
