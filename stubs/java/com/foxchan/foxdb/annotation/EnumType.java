// Stand-in for the foxdb ORM (com.foxchan.foxdb), written from its callers in this project.
package com.foxchan.foxdb.annotation;

public enum EnumType {
    STRING
}
