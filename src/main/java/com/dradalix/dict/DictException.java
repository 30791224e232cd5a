package com.dradalix.dict;

/**
 * Failure of the dictionary engine; declared and caught along the lookup path.
 */
public class DictException extends Exception
{
}
