/*
 * ArrayList that reports changes through ChangeNotifier.onChanged, which subclasses supply, plus
 * onAdded and onRemoved hooks. Only add, remove(int) and clear notify. peekLast and peekSecondLast
 * return null on short lists.
 */
package unnamed;

import java.util.ArrayList;

public abstract class ObservableList<T> extends ArrayList<T> implements ChangeNotifier{
    @Override
    public boolean add(T o) {
        boolean result =super.add(o);
        onChanged();
        onAdded(o);
        return result;
    }

    @Override
    public T remove(int index) {
        // onRemoved receives the second-to-last element, read before removal, whatever the index.
        // For [a, b, c], remove(2) passes b; with one element it passes null.
        Object secondLast = peekSecondLast();
        onRemoved(secondLast);
        T result = super.remove(index);
        onChanged();
        return result;
    }



    @Override
    public void clear() {
        super.clear();
        onChanged();
    }

    public T peekLast(){
        return size()>0?get(size()-1):null;
    }
    public T peekSecondLast(){
        return size()>1?get(size()-2):null;
    }


    @Override
    public int size(){return super.size(); };

    public void onRemoved( Object object){}
    public void onAdded(Object object) {}

}
