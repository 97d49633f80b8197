package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Replacement for the Oracle JDBC data source: it hands its URL, user and password to
 * DriverManager, so a jdbc:postgresql: URL reaches the PostgreSQL database of stubs/db.
 */
public class OracleDataSource {
    private String url;
    private String user;
    private String password;

    public void setURL(String url) {
        this.url = url;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(this.url, this.user, this.password);
    }
}
