/*
 * Declares an empty class with no members or behaviour.
 */
package com.allalin.articlelibrary

class TODO
