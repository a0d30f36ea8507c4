/*
 * Presents an in-memory list of Object[] rows as a read-only Android Cursor. AbstractCursor moves
 * the position mPos, and each getter reads the requested column from the row at that position.
 */
package net.garrario.android.search;

import android.database.AbstractCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A read-only cursor over a list of rows, used for the search suggestions.
 */
public class ArrayCursor extends AbstractCursor
{
  protected final List<Object[]> rows;
  protected final String[]       columnNames;

  public ArrayCursor(List<Object[]> rows, String[] columnNames)
  {
    // A null list becomes an empty one, so getCount returns 0 instead of failing.
    if (rows == null)
    {
      this.rows = new ArrayList<Object[]>();
    }
    else
    {
      this.rows = rows;
    }

    this.columnNames = columnNames;
  }

  public Object[] currentRow()
  {
    // mPos starts at -1, so a getter called before moveToNext or moveToPosition throws
    // IndexOutOfBoundsException.
    return rows.get(mPos);
  }

  @Override
  public String[] getColumnNames()
  {
    return columnNames;
  }

  @Override
  public int getCount()
  {
    return rows.size();
  }

  @Override
  public double getDouble(int columnIndex)
  {
    // The cast needs the exact boxed type: an Integer stored in this column throws
    // ClassCastException, and so does null.
    return (Double) currentRow()[columnIndex];
  }

  @Override
  public float getFloat(int columnIndex)
  {
    return (Float) currentRow()[columnIndex];
  }

  @Override
  public int getInt(int columnIndex)
  {
    return (Integer) currentRow()[columnIndex];
  }

  @Override
  public long getLong(int columnIndex)
  {
    return (Long) currentRow()[columnIndex];
  }

  @Override
  public short getShort(int columnIndex)
  {
    return (Short) currentRow()[columnIndex];
  }

  @Override
  public String getString(int columnIndex)
  {
    Object obj = currentRow()[columnIndex];
    // Null reads as an empty string; use isNull to tell it apart from a real empty value.
    return obj != null ? obj.toString() : "";
  }

  @Override
  public boolean isNull(int columnIndex)
  {
    return currentRow()[columnIndex] == null;
  }
}
