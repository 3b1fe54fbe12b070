/*
 * A class with no fields or methods; it holds nothing and runs nothing.
 */
package kk.utils;

public class OpenFilesInDefaultView
{
}
