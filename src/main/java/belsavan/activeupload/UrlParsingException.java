/*
 * Checked exception; it can be thrown with no message, or with a text that is passed on to
 * Exception.
 */
package belsavan.activeupload;

public class UrlParsingException extends Exception
{
 public UrlParsingException()
 {}

 public UrlParsingException(String s)
 {
  super(s);
 }

}
