/*
 * Empty common supertype that the chapter-sync and subscription models extend.
 */
package com.cyvilix.comics.now.model;

public class BaseModel {

}
