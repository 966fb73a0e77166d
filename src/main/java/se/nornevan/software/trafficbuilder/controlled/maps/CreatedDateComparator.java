/*
 * Sorts map entries by their created timestamps, newest first, after casting both arguments to
 * MapEntry.
 */
package se.nornevan.software.trafficbuilder.controlled.maps;

import java.util.Comparator;

public class CreatedDateComparator implements Comparator
{
   public CreatedDateComparator()
   {
   }

   @Override
   public int compare(Object lhs, Object rhs)
   {
      MapEntry l = (MapEntry) lhs;
      MapEntry r = (MapEntry) rhs;

      return compareEntries(l, r);
   }

   public int compareEntries(MapEntry l, MapEntry r)
   {
      // With l created at 100 and r created at 200, m is 100 and the result is 1, so l sorts after
      // r.
      long m = r.getCreated() - l.getCreated();
      return signum(m);
   }

   private int signum(long m)
   {
      if (m > 0) return 1;
      if (m < 0) return -1;
      return 0;
   }
}
