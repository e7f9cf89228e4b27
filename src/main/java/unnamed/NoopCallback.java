package unnamed;

final class NoopCallback implements
        Callback
{
}
