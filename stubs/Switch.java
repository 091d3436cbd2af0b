// Stand-in for the managed switch's port-status service, which the applet asks on TCP 4001. It is no
// switch: it answers the status (02 00) and port detail (08 00 00 04 + 4-byte index) requests from a
// port table file, read again for every request. Run: java stubs/Switch.java stubs/ports.txt
// Table: one line a port, in port order: name link speed mdi flow load; '#' lines are comments.
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class Switch
{
    static final int PORT = 4001;

    public static void main(String[] args) throws IOException
    {
        Path table = Path.of(args[0]);
        // The wildcard address takes IPv4 and IPv6 (::1 included) on one dual-stack socket.
        try (ServerSocket server = new ServerSocket(PORT))
        {
            System.out.println("Stand-in switch on TCP " + PORT + ", table " + table);
            while (true)
            {
                Socket client = server.accept();
                new Thread(() -> serve(client, table)).start();
            }
        }
    }

    // Answers requests on one connection until the client closes it.
    static void serve(Socket client, Path table)
    {
        try (Socket s = client)
        {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            int cls;
            while ((cls = in.read()) != -1)
            {
                in.readUnsignedByte(); // method
                List<String[]> ports = read(table);
                byte[] body;
                if (cls == 2)
                {
                    body = status(ports);
                }
                else if (cls == 8)
                {
                    byte[] request = new byte[in.readUnsignedShort()];
                    in.readFully(request);
                    int i = ((request[0] & 0xff) << 24) | ((request[1] & 0xff) << 16)
                        | ((request[2] & 0xff) << 8) | (request[3] & 0xff);
                    body = i < ports.size() ? detail(ports.get(i)) : null;
                }
                else
                {
                    return;
                }
                // Class, method (0 = OK, 1 = no such port), body length, body: written at once.
                int length = body == null ? 0 : body.length;
                byte[] reply = new byte[4 + length];
                reply[0] = (byte) cls;
                reply[1] = (byte) (body == null ? 1 : 0);
                reply[2] = (byte) (length >> 8);
                reply[3] = (byte) length;
                if (body != null)
                    System.arraycopy(body, 0, reply, 4, length);
                out.write(reply);
                out.flush();
            }
        }
        catch (IOException e)
        {
            System.out.println("Connection error: " + e);
        }
    }

    static List<String[]> read(Path table) throws IOException
    {
        List<String[]> ports = new ArrayList<>();
        for (String line : Files.readAllLines(table))
        {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#"))
                ports.add(line.split("\\s+"));
        }
        return ports;
    }

    // 4 power bytes, 4 unused bytes, then N link, N speed, N MDI and N flow bytes.
    static byte[] status(List<String[]> ports)
    {
        int n = ports.size();
        byte[] body = new byte[8 + 4 * n];
        for (int i = 0; i < n; i++)
            for (int field = 0; field < 4; field++)
                body[8 + field * n + i] = Byte.parseByte(ports.get(i)[1 + field]);
        return body;
    }

    // 38 bytes: 0 unused, 1 trunk display, 2 trunk status, 3..22 name, 23 interface, 24 line swap,
    // 25 link, 26 speed, 27 MDI, 28 flow, 29..32 load (big-endian), 33..36 IP, 37 more-IP.
    static byte[] detail(String[] port)
    {
        byte[] body = new byte[38];
        byte[] name = port[0].getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(name, 0, body, 3, Math.min(name.length, 20));
        for (int field = 0; field < 4; field++)
            body[25 + field] = Byte.parseByte(port[1 + field]);
        int load = Integer.parseInt(port[5]);
        body[29] = (byte) (load >> 24);
        body[30] = (byte) (load >> 16);
        body[31] = (byte) (load >> 8);
        body[32] = (byte) load;
        return body;
    }
}
