import org.junit.After;

/** A test that starts the game on a phone and ends its run afterwards. */
public abstract class GameTest {

    Phone phone;

    @After
    public void stop() throws Exception {
        if (phone != null) {
            phone.stop();
        }
    }
}
