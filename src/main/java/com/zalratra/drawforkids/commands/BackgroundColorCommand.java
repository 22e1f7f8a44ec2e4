/*
 * Declares an empty command class with no fields or methods.
 */
package com.zalratra.drawforkids.commands;

public class BackgroundColorCommand
{
}
