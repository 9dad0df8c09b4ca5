/*
 * Stand-in for the date class of the daltetra SNTP library, which no package registry serves.
 * A small working replacement written from its one caller (ImageSizerTrial): a java.util.Date
 * holding the time that an SNTP server gives (RFC 4330, one client request and its reply).
 * The server is named by the system property "sntp.server" as host:port; by default this
 * machine, localhost:123.
 */
package net.sf.daltetra;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import net.sf.daltetra.sntp.Timestamp;

public class Date extends java.util.Date {

   private static final long serialVersionUID = 1L;

   /**
    * Seconds from 1900-01-01, where SNTP time starts, to 1970-01-01.
    */
   private static final long SECONDS_1900_TO_1970 = 2208988800L;

   private static final int TIMEOUT_MILLIS = 2000;

   /**
    * Asks the server for the time.
    *
    * @throws IOException
    *    If no valid answer comes within the timeout.
    */
   public Date() throws IOException {
      super(toMillis(request()));
   }

   private static Timestamp request() throws IOException {
      String server = System.getProperty("sntp.server", "localhost:123");
      int colon = server.lastIndexOf(':');
      InetAddress host = InetAddress.getByName(server.substring(0, colon));
      int port = Integer.parseInt(server.substring(colon + 1));
      byte[] buf = new byte[48];
      // Leap indicator 0, version 4, mode 3 (client).
      buf[0] = 0x23;
      try (DatagramSocket socket = new DatagramSocket()) {
         socket.setSoTimeout(TIMEOUT_MILLIS);
         // Connected, so a closed port is reported at once instead of waiting for the timeout.
         socket.connect(host, port);
         socket.send(new DatagramPacket(buf, buf.length, host, port));
         DatagramPacket reply = new DatagramPacket(new byte[48], 48);
         socket.receive(reply);
         byte[] data = reply.getData();
         // A reply is at least 48 bytes in server mode (4) or broadcast mode (5).
         int mode = data[0] & 0x7;
         if (reply.getLength() < 48 || (mode != 4 && mode != 5)) {
            throw new IOException("Not an SNTP server reply");
         }
         // The transmit timestamp is the last 8 bytes: seconds, then the binary fraction.
         return new Timestamp(readUnsigned(data, 40), readUnsigned(data, 44));
      }
   }

   private static long readUnsigned(byte[] data, int offset) {
      long value = 0;
      for (int i = 0; i < 4; i++) {
         value = (value << 8) | (data[offset + i] & 0xff);
      }
      return value;
   }

   private static long toMillis(Timestamp t) throws IOException {
      if (Timestamp.ZERO.equals(t)) {
         throw new IOException("The server sent no time");
      }
      return (t.getInteger() - SECONDS_1900_TO_1970) * 1000L + (t.getFraction() * 1000L >>> 32);
   }
}
