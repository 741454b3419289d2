/*
 * Collects by first emitting the repository's current value for WidgetStyle.STYLE_4 as a
 * FlowEvent, then launching an AwaitHandler in the repository's scope on the given dispatcher.
 */
package unnamed;

public final class FlowCollectorTask implements BuilderFunction {
   public final Context2 repository;
   public final Dispatcher dispatcher;
   public final CompletedValue scope;

   public FlowCollectorTask(Context2 repository, Dispatcher dispatcher, CompletedValue scope) {
      this.repository = repository;
      this.dispatcher = dispatcher;
      this.scope = scope;
   }

   @Override
   public final Object collect(FlowEmitterHandle emitter) {
      WidgetStyle key = WidgetStyle.STYLE_4;
      Context2 repository = this.repository;
      CurrentValue current = (CurrentValue) repository.get(key);
      FlowEvent event = new FlowEvent(8, current);
      Listener2 listener = emitter.listener;
      // Without a listener the first event is skipped, but the launch still happens.
      if (listener != null) {
         listener.onEvent(event, DefaultHandler.INSTANCE);
      }

      Completer completer = CoroutineScopes.scopeOf(repository);
      AwaitHandler handler = new AwaitHandler(this.scope, emitter, null, 2);
      return CoroutineHelpers.launch(completer, null, this.dispatcher, handler, 1);
   }
}
