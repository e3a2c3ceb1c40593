/*
 * Supplies the Content base with an empty column list and null joins, filter and ordering, and
 * ignores every query argument it is given.
 */
package com.dradetia.gb.gimbal;

import android.content.Context;

import com.dradetia.gb.factories.contentfactory.Content;

import java.util.HashMap;

public class BeaconGroupContent extends Content
{

  @Override
  protected String[] getProjection()
  {
    return new String[0];
  }

  @Override
  protected String getTableJoins()
  {
    return null;
  }

  @Override
  protected String getWhere()
  {
    return null;
  }

  @Override
  protected String getOrderBy()
  {
    return null;
  }

  @Override
  protected void queryArguments(Context context, HashMap<String, Object> arguments)
  {

  }
}
