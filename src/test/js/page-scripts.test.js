// Runs the two page scripts as NativeBridge injects them, with a small fake SVAndroid, window and
// document.
const test = require('node:test');
const assert = require('node:assert');
const fs = require('node:fs');
const path = require('node:path');
const vm = require('node:vm');

function page() {
  const read = (name) => fs.readFileSync(path.join(__dirname, '../../main/assets', name), 'utf8');
  const posted = [];
  const listeners = [];
  const window = new EventTarget();
  window.SVAndroid = { postMessage: (data) => posted.push(data), addEventListener: (type, listener) => listeners.push(listener) };
  const dialog = { open: true, close() { this.open = false; } };
  const document = { querySelectorAll: (selector) => (selector === 'dialog[open]' && dialog.open ? [dialog] : []) };
  const info = { platform: 'android', protocol: 1 };
  vm.runInNewContext(`(()=>{const INFO=${JSON.stringify(info)};${read('native-bridge.js')}\n${read('app-navigation.js')}})();`,
    { window, document });
  const reply = (data) => listeners.forEach((listener) => listener({ data: JSON.stringify(data) }));
  return { window, document, dialog, posted, reply };
}

test('a request posts the protocol message and settles with its reply', async () => {
  const { window, posted, reply } = page();
  const shared = window.SuperView.request('share', { text: 'hi' });
  const failed = window.SuperView.request('file.save', {});
  const [first, second] = posted.map((data) => JSON.parse(data));
  const { id, ...message } = first;
  assert.deepEqual(message, { method: 'share', params: { text: 'hi' }, protocol: 1 });
  assert.match(id, /^[a-zA-Z0-9_-]{1,64}$/);
  assert.notEqual(first.id, second.id);
  reply({ id: second.id, error: 'busy' });
  reply({ id: first.id, result: { opened: true } });
  assert.deepEqual(await shared, { opened: true });
  await assert.rejects(failed, { message: 'busy' });
});

test('an unhandled Escape closes the open dialog and is default-prevented', () => {
  const { window, dialog } = page();
  const escape = Object.assign(new Event('keydown', { cancelable: true }), { key: 'Escape' });
  window.dispatchEvent(escape);
  assert.equal(dialog.open, false);
  assert.equal(escape.defaultPrevented, true);
});
