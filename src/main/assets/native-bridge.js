// The page's side of the native bridge. SuperView.request(method, params) posts
// {"id","method","params","protocol"} as JSON on SVAndroid; the reply {"id","result"} resolves it,
// and {"id","error"} rejects it with an Error whose message is the error code.
const nativeBridge = window.SVAndroid;
if (nativeBridge) {
  const pendingRequests = new Map();
  let lastRequest = 0;
  nativeBridge.addEventListener('message', (event) => {
    let reply;
    try { reply = JSON.parse(event.data); } catch (invalid) { return; }
    const request = reply && pendingRequests.get(reply.id);
    if (!request) return;
    pendingRequests.delete(reply.id);
    if (reply.error !== undefined) request.reject(new Error(reply.error));
    else request.resolve(reply.result);
  });
  window.SuperView = {
    info: INFO,
    request(method, params) {
      return new Promise((resolve, reject) => {
        // Unique within the page, and within [a-zA-Z0-9_-]{1,64}.
        const id = 'sv-' + (lastRequest += 1);
        pendingRequests.set(id, { resolve, reject });
        try {
          nativeBridge.postMessage(JSON.stringify({ id, method, params: params || {}, protocol: INFO.protocol }));
        } catch (error) {
          pendingRequests.delete(id);
          reject(error);
        }
      });
    },
  };
}
