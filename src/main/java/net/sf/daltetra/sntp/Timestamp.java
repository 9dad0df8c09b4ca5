package net.sf.daltetra.sntp;

/**
 * An immutable SNTP timestamp made of an integer part and a fraction part:
 * <code>&lt;integer&gt;.&lt;fraction&gt;</code>.
 */
public final class Timestamp {

   // Public Constants

   /**
    * The timestamp zero.
    */
   public static final Timestamp ZERO = new Timestamp(0, 0);
   
   // Private Attributes
   
   private final long integer;
   private final long fraction;
   
   // Constructors

   /**
    * Constructs a new timestamp with the given integer and fraction parts.
    * 
    * @throws IllegalArgumentException
    *    If either argument is negative.
    */
   public Timestamp(long integer, long fraction) {
      // Both parts are only checked for being non-negative; no upper bound is enforced, so values
      // wider than 32 bits are accepted as given.
      if (integer < 0)
         throw new IllegalArgumentException("integer<0");
      if (fraction < 0)
         throw new IllegalArgumentException("fraction<0");
      this.integer = integer;
      this.fraction = fraction;
   }
   
   // Public Methods
   
   public long getInteger() {
      return integer;
   }

   public long getFraction() {
      return fraction;
   }

   // Object

   public boolean equals(Object obj) {

      boolean equals = false;
      if (obj == this) {
         equals = true;
      }
      else if (obj == null || !(obj instanceof Timestamp)) {
         equals = false;
      }
      else {
         Timestamp other = (Timestamp)obj;
         // Equality compares the raw parts, so 1.5 and 1.50 are equal, but different fraction
         // scales are not normalized.
         equals = other.integer == integer && other.fraction == fraction;  
      }
      return equals;
   }

   public int hashCode() {
      // Hashing the "integer.fraction" string keeps hashCode consistent with equals, since equal
      // parts always produce the same string.
      return this.toString().hashCode();
   }

   public String toString() {
      return new StringBuffer().append(integer).append('.').append(fraction).toString();
   }
}
