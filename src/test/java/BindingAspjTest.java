/*
 * Runs binding_aspj.main once against a local PostgreSQL database and checks that it adds rows to
 * the interaction table for both the Change1 and Change2 event names.
 */
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

public class BindingAspjTest {

    private static int count(Connection conn, String eventName) throws Exception {
        PreparedStatement stmt = conn.prepareStatement("select count(*) from interaction where event_name = ?");
        stmt.setString(1, eventName);
        ResultSet rs = stmt.executeQuery();
        // count(*) always yields exactly one row, so the cursor is advanced once without a check.
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void mainRecordsChange1AndChange2() throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:postgresql://localhost/exampledb", "exampleuser", "");
        int change1 = count(conn, "Change1");
        int change2 = count(conn, "Change2");

        binding_aspj.main(new String[0]);

        // The counts taken before main make the checks relative, so rows left from earlier runs do
        // not matter.
        assertTrue(count(conn, "Change1") > change1);
        assertTrue(count(conn, "Change2") > change2);
        conn.close();
    }
}
