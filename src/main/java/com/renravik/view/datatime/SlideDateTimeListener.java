/*
 * Callback base: subclasses must handle a chosen date, while handling cancel is optional.
 */
package com.renravik.view.datatime;

import java.util.Date;

public abstract class SlideDateTimeListener
{
  public void onDateTimeCancel()
  {
  }

  public abstract void onDateTimeSet(Date date);
}
