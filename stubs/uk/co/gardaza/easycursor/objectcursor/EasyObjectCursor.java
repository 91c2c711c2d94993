package uk.co.gardaza.easycursor.objectcursor;

import android.database.AbstractCursor;

import java.util.List;

/**
 * Stand-in for the easycursor library's object cursor (the library is not served): a Cursor over a
 * list of objects, with one "_id" column holding the row's position, and getItem for the object.
 */
public class EasyObjectCursor<T> extends AbstractCursor {

    private final List<T> objects;

    public EasyObjectCursor(List<T> objects) {
        this.objects = objects;
    }

    public T getItem(int position) {
        return objects.get(position);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public String[] getColumnNames() {
        return new String[]{"_id"};
    }

    @Override
    public String getString(int column) {
        return String.valueOf(getPosition());
    }

    @Override
    public short getShort(int column) {
        return (short) getPosition();
    }

    @Override
    public int getInt(int column) {
        return getPosition();
    }

    @Override
    public long getLong(int column) {
        return getPosition();
    }

    @Override
    public float getFloat(int column) {
        return getPosition();
    }

    @Override
    public double getDouble(int column) {
        return getPosition();
    }

    @Override
    public boolean isNull(int column) {
        return false;
    }
}
