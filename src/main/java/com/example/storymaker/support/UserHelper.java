/*
 * Declares an empty public class with no fields, constructors or methods of its own.
 */
package com.example.storymaker.support;

public class UserHelper {

}
